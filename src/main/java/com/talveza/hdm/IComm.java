package com.talveza.hdm;

import com.talveza.hdm.exceptions.CommException;

/**
 * 通讯设备抽象接口
 * @note 使用步骤为 { @link #connect() } -> { @link #send(byte[], int) } <for/> -> { @link #recv(byte[], int) } </for> -> { @link #disconnect() }
 * @note 需要调用{ @link #cancelRecv() }中断{@link #recv(byte[], int) }时需要再调用{@link #reset()}才能再次调用{@link #recv(byte[], int) }
 */
public interface IComm {
    /**
     * 连接通讯通道
     * @throws CommException
     * @note 异常原因
     *  - { @link CommException#JCERR_COMM_CONNECT_FAILED}
     */
    void connect() throws CommException;

    /**
     * 断开通讯通道
     * @throws CommException
     * @note 异常原因
     *  - { @link CommException#JCERR_COMM_DISCONNECT_FAILED}
     */
    void disconnect() throws CommException;

    /**
     * 发送数据
     * @param data 待发送的数据
     * @param len 数据长度
     * @throws CommException 发送失败抛出异常
     * @note 异常原因
     * - { link CommException#JCERR_COMM_SEND_FAILED}
     * - { link CommException#JCERR_COMM_BUFFER_TOO_SMALL}
     */
    void send(byte[] data, int len) throws CommException;

    /**
     * 接收数据
     * @param buffer 存储收到的数据，要求空间保证至少为len
     * @param len buffer的长度
     * @return 返回实际接收到的数据长度，发生超时时返回值将小于或等于0
     * @throws CommException 接收失败抛出异常
     * @note 异常原因
     * - { link CommException#JCERR_COMM_RECV_FAILED}
     * - { link CommException#JCERR_COMM_RECV_TIMEOUT}
     * - { link CommException#JCERR_COMM_BUFFER_TOO_SMALL}
     */
    int recv(byte[] buffer, int len) throws CommException;

    /**
     * 设置接收时间
     * @param millseconds 时间
     */
    void setRecvTimeout(long millseconds);

    /**
     * 查询接收超时时间
     * @return 超时时间
     */
    long getRecvTimeout();

    /**
     * 中断recv等待
     */
    void cancelRecv();

    /**
     * 进行收发数据预处理，如果重新开始时，调用该方法清空缓冲区
     */
    void reset();

    /**
     * Reports the state of the channel opened by connect and closed by disconnect; send and recv
     * are meant for the CONNECTED state.
     */
    EConnectStatus getConnectStatus();

    /**
     * The constants run in the order of a connection's life, so ordinal comparisons follow that
     * order.
     */
    enum EConnectStatus {
        DISCONNECTED, CONNECTING, CONNECTED
    }
}
