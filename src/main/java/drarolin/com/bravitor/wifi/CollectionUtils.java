package drarolin.com.bravitor.wifi;

import java.util.Collection;

/**
 * 集合工具类
 *
 */
public class CollectionUtils {
    /**
     * 集合是否为空
     * @param collection 集合
     * @return true表示集合为空(null/empty) false表示不为空
     */
    public static boolean isNullOrEmpty(Collection collection){
        // The null test runs first, so isEmpty is never called on null.
        return collection == null || collection.isEmpty();
    }
}
