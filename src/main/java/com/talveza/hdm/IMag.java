package com.talveza.hdm;

import com.talveza.hdm.entity.TrackData;
import com.talveza.hdm.exceptions.MagDevException;

/**
 * 磁条卡读卡器
 */
public interface IMag {
    /** 开启设备 */
    void open() throws MagDevException;

    /** 关闭设备 */
    void close() throws MagDevException;

    /** 重置设备 */
    void reset() throws MagDevException;

    /**
     * 启动磁条卡读卡
     * @param timeout 读卡的超时时间（ms）
     * @return 返回三磁道数据
     * @throws MagDevException 如果读取磁条失败或超时抛出异常
     */
    TrackData read(long timeout) throws MagDevException;

    /**
     * 启动磁条卡读卡
     * @return 返回三磁道数据
     * @throws MagDevException 如果读取磁条失败或超时抛出异常
     */
    TrackData read() throws MagDevException;

    /**
     * 设置磁条卡是否校验LRC
     * @param isCheckLrc true校验，false不校验
     */
    void setIsCheckLrc(boolean isCheckLrc) throws MagDevException;
}
