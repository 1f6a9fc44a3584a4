/*
 * Plain holder for a payment option: an integer type code, a display name and an integer amount,
 * each read and written through a get/set pair. payType and payAmount default to zero and payName
 * to null.
 */
package com.zalvitro.audioedit.util.entity;

public class VipPayWayEntity {

    private int payType;
    private String payName;
    private int payAmount;


    public void setReservedNumber(int reservedNumber) {
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public String getPayName() {
        return payName;
    }

    public void setPayName(String payName) {
        this.payName = payName;
    }

    public int getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(int payAmount) {
        this.payAmount = payAmount;
    }
}
