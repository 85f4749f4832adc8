package com.zalbevia.teacher.VAPPSdk.vo.request;

/**
 * 存储请求
 *
 */
public class StorageRequest extends BaseVappRequest {
    //String key：存储数据的key
    public String key;
    //  String value：存储数据的value，可以是任何形式的JSON字符串

    public String value;

    // 是否持久化存储（软件删除时依旧存在）
    public boolean durable = false;
}
