/*
 * Evaluates a text expression of true and false joined by & and |, with optional parentheses.
 * dealBrackets reduces the innermost group to its result text until no '(' is left, then hands the
 * flat string to logicOperate, which reads operators strictly left to right with no precedence
 * between & and |.
 */
package kd.wtc.wtbs.business.personfilter.utils;

/**
 * Description boolean 表达式解析工具
 */
public class WTCBooleanPareUtils {
    private WTCBooleanPareUtils() {
    }

    /**
     * Example: '(true|false)&false' reduces the group to 'true', leaving 'true&false', which gives
     * false.
     */
    public static boolean dealBrackets(String logicExpression) {
        logicExpression = logicExpression.replaceAll(" ", "");
        while (logicExpression.contains("(")) {
            // 查找最右边的左括号
            int lasttLeftBracketIndex = -1;
            // 查找最左边的右括号
            int firstRightBracketIndex = -1;
            // 找到最右边的左括号
            lasttLeftBracketIndex = logicExpression.lastIndexOf('(');
            if (lasttLeftBracketIndex != -1) {
                // 找到括号后往后移位查找右侧括号的下标
                firstRightBracketIndex = logicExpression.indexOf(')', lasttLeftBracketIndex);
            }

            // 没有右括号或者左括号在最右边，说明少一个右括号
            if (lasttLeftBracketIndex != -1 && firstRightBracketIndex == -1) {
                // An unclosed group is closed at the end of the string, so '(true|false' is read
                // as '(true|false)'.
                logicExpression += ')';
                //重新获取右侧括号下标
                firstRightBracketIndex = logicExpression.indexOf(')',lasttLeftBracketIndex);
            }

            // 获取括号内的表达式
            String calculateExpression = logicExpression.substring(lasttLeftBracketIndex + 1, firstRightBracketIndex);
            // 获得正确的结果包裹上括号后替换掉原表达式中的内容
            Boolean logicResult = logicOperate(calculateExpression);
            // String.replace swaps every identical bracketed copy at once, so repeated groups are
            // evaluated only once.
            logicExpression = logicExpression.replace("(" + calculateExpression + ")", logicResult.toString());
        }
        return logicOperate(logicExpression);
    }

    /**
     * Operands come from splitting on & and |, operators from what remains after deleting 'true'
     * and 'false'; operator i joins the running result with operand i+1. Example:
     * 'true|false&false' gives true, then false.
     */
    private static Boolean logicOperate(String logicExpression) {
        logicExpression = logicExpression.replaceAll(" ", "");
        // 获取逻辑运算的操作数用于计算
        String logicExpressionValue = logicExpression.replaceAll("\\|", ",");
        logicExpressionValue = logicExpressionValue.replaceAll("&", ",");
        String[] arrLogicValue = logicExpressionValue.split(",");
        // 获取运算符用于顺序判断
        String logicExpressionOperator = logicExpression;
        logicExpressionOperator = logicExpressionOperator.replaceAll("true", "");
        logicExpressionOperator = logicExpressionOperator.replaceAll("false", "");
        char[] arrOperator = logicExpressionOperator.toCharArray();
        Boolean logicResult = Boolean.valueOf(arrLogicValue[0]);
        for (int i = 0; i < arrOperator.length; i++) {
            if (arrOperator[i] == '&' && (i + 1) < arrLogicValue.length) {
                logicResult = logicResult && Boolean.parseBoolean(arrLogicValue[i + 1]);
            } else if (arrOperator[i] == '|' && (i + 1) < arrLogicValue.length) {
                logicResult = logicResult || Boolean.parseBoolean(arrLogicValue[i + 1]);
            }
        }
        return logicResult;
    }
}
