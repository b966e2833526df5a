package com.talveza.hdm;

import com.talveza.hdm.entity.EReaderType;
import com.talveza.hdm.entity.SearchCardRet;
import com.talveza.hdm.exceptions.IccDevException;
import com.talveza.hdm.exceptions.MagDevException;
import com.talveza.hdm.exceptions.PiccDevException;

/**
 * 检刷卡器接口
 */
public interface ICardReaderHelper {
    /**
     * 停止寻卡
     */
    void stopSearchCard();

    /**
     * 寻卡
     *
     * @param type      要寻卡的类型
     *                  1、CARD_CHECK_MAG(磁条卡);
     *                  2、CARD_CHECK_SMART_ENTRY(用户插卡，包括接触式IC卡和未上电的非接触式卡);
     *                  3、CARD_CHECK_SMART_CHIP(已上电的非接触式卡-此项使用时需先调用open走入已上电状态);
     * @param timeout
     * @param isActivate float卡是否激活（true：激活，false：不激活）
     * @return
     */
    public SearchCardRet searchCard(EReaderType type, long timeout, boolean isActivate) throws MagDevException, IccDevException, PiccDevException;

    /**
     * 寻卡(卡类型为接触式IC卡，非接触式IC卡未激活)
     *
     * @param type
     * @param timeout
     * @return
     */
    public SearchCardRet searchCard(EReaderType type, long timeout) throws MagDevException, IccDevException, PiccDevException;

    /**
     * 判断卡是否在机具上
     *
     * @return
     */
    boolean isCardExists();

    /**
     * 关闭未使用的设备
     */
    public void closeUnuseReader();

    /**
     * 关闭使用设备
     */
    public void closeUsingReader();
}
