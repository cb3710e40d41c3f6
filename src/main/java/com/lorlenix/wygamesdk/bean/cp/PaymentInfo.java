/*
 * A mutable holder for one payment request, with a getter and setter for every field. All values
 * are strings, the amount included. WyGame.pay and fusionSdkPayInit take it, and PayDialogFrame
 * shows its subject and amount and builds the order request body from it. Fields that are never
 * set stay null.
 */
package com.lorlenix.wygamesdk.bean.cp;

public class PaymentInfo {
    private String uid;
    private String serverId;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String subject;
    private String subjectId;
    /**
     * The amount is kept as a string, with no numeric check or rounding here. PayDialogFrame shows
     * it exactly as given.
     */
    private String orderAmount;
    private String cpBillNo;
    private String extraInfo;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getCpBillNo() {
        return cpBillNo;
    }

    public void setCpBillNo(String cpBillNo) {
        this.cpBillNo = cpBillNo;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
}
