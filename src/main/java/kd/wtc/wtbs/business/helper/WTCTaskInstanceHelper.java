/*
 * Resolves task objects by category. Each lookup fetches the WTCTaskObjectFactoryImpl bean from
 * the application context, sets its category, and reads a converter or repository from it. The
 * request-based overload also copies the request's source and trial flag onto the factory.
 */
package kd.wtc.wtbs.business.helper;

import kd.wtc.wtbs.business.task.WTCTaskObjectFactory;
import kd.wtc.wtbs.business.task.WTCTaskObjectFactoryImpl;
import kd.wtc.wtbs.business.task.common.WTCTaskRequest;
import kd.wtc.wtbs.business.task.converter.WTCTaskConverter;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

public class WTCTaskInstanceHelper {

    public static WTCTaskConverter getConverter(String category){
        return getObjectFactory(category).getConverter();
    }

    /**
     * 根据category获取
     */
    public static WTCTaskRepository getRepository(String category) {
        return getObjectFactory(category).getRepository();
    }

    /**
     * 根据WTCTaskRequest获取ObjectFactory
     */
    public static WTCTaskObjectFactory getObjectFactory(WTCTaskRequest request){
        // The string overload applies the category first, then source and trial are set on that
        // same factory.
        WTCTaskObjectFactory wtcTaskObjectFactory = getObjectFactory(request.getCategory());
        wtcTaskObjectFactory.setTaskSource(request.getSource());
        wtcTaskObjectFactory.setTrial(request.isTrial());
        return wtcTaskObjectFactory;
    }

    public static WTCTaskObjectFactory getObjectFactory(String  category) {
        WTCTaskObjectFactory wtcTaskObjectFactory = (WTCTaskObjectFactory) WTCAppContextHelper.getBean(WTCTaskObjectFactoryImpl.class);
        wtcTaskObjectFactory.setTaskCategory(category);
        return wtcTaskObjectFactory;
    }


    /**
     * @deprecated 请使用 {@link #getRepository(String)} 获取
     */
    @Deprecated
    public static WTCTaskRepository getRepository(WTCTaskRequest request){
        // Only the request's category is used here; its source and trial flag have no effect on
        // the result.
        return getRepository(request.getCategory());
    }
}
