// Stand-in for the platform class kd.bos.lang.Lang: the languages a session can use; get() gives the current one.
package kd.bos.lang;

import kd.bos.context.RequestContext;

public enum Lang {
    zh_CN, zh_TW, en_US;

    public static Lang get() {
        Lang lang = RequestContext.get().getLang();
        return lang == null ? zh_CN : lang;
    }

    public String getLangTag() {
        return name();
    }
}
