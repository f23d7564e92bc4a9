/*
 * Picks one scheme per key. For each key of matchedMap it takes the first scheme id, in
 * allScheme's insertion order, that the key's matched list contains, and it stores 0 when the list
 * is null or nothing matches.
 */
package kd.wtc.wtbs.business.util;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * 多场景匹配：在按条件命中的方案中按方案顺序取一个
 */
public class WTCBrmSceneHelper {

    public static <P> Map<Long, Long> matchSchemeExt(WTCPluginProxy<P> pluginProxy, Map<Long, List<Long>> matchedMap,
        String sceneNumber, LinkedHashMap<Long, String> allScheme) {
        Map<Long, Long> resultMap = Maps.newHashMapWithExpectedSize(matchedMap.size());
        for (Map.Entry<Long, List<Long>> entry : matchedMap.entrySet()) {
            List<Long> matched = entry.getValue();
            // 0 is the marker for no match; e.g. with allScheme order 7, 3, 9 and matched [9, 3],
            // the loop stops at 3.
            Long schemeId = 0L;
            for (Long id : allScheme.keySet()) {
                if (matched != null && matched.contains(id)) {
                    schemeId = id;
                    break;
                }
            }
            resultMap.put(entry.getKey(), schemeId);
        }
        return resultMap;
    }
}
