package com.dalrerio.common.db.dto;

import java.util.ArrayList;

/**
 * This class allows reading data into an arraylist of objects.
 * It is to be used when an object or declaration like this is unknown:
 * {@code ArrayList<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();}
 */
public class Page<T>
    extends ArrayList<T>
{
}
