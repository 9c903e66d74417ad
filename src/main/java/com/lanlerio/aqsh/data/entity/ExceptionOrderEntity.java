/*
 * Order record stored in t_exception_order, with user, device, order number, token, payment and
 * product fields. No column is unique, so every save of a new instance adds a row.
 */
package com.lanlerio.aqsh.data.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "t_exception_order")
public class ExceptionOrderEntity extends Model {
    @Column(name = "userId")
    public long userId;
    @Column(name = "userLoginName")
    public String userLoginName;
    @Column(name = "did")
    public String did;
    @Column(name = "orderNo")
    public String orderNo;
    @Column(name = "token")
    public String token;
    @Column(name = "payNum")
    public String payNum;
    @Column(name = "productId")
    public String productId;//商品表的商品id
    @Column(name = "uniqueid")
    public String uniqueid;
    @Column(name = "orderEntityType")
    public int orderEntityType;

    /**
     * Prints userId, userLoginName, orderNo, token and productId only; did, payNum, uniqueid and
     * orderEntityType are left out.
     */
    @Override
    public String toString() {
        return "ExceptionOrderEntity{" +
                "userId=" + userId +
                ", userLoginName='" + userLoginName + '\'' +
                ", orderNo='" + orderNo + '\'' +
                ", token='" + token + '\'' +
                ", productId='" + productId + '\'' +
                '}';
    }
}
