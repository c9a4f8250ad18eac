/*
 * Shared string constants for payment extra keys and transaction status values. DigitalPayment
 * passes SUCCESSFUL and CANCELLED to TransactionStatusUpdater.
 */
package com.quavetia.gondwana.payment;

public class PayModel{
    public static final String PAY_METHOD = "payMethod";
    public static final String AMOUNT = "amount";
    public static final String PAY_NAME = "payeeName";
    public static final String PAY_EMAIL = "payeeEmail";
    public static final String PAY_PHONE = "payeePhone";
    public static final String PAY_UPI = "payeeUpi";
    public static final String TRA_ID = "transactionId";
    public static final String TRA_RIF = "transactionRefId";
    public static final String REMARK = "remark";
    /**
     * Some stored strings differ from their constant names: INITIATED is "started" and FAILED is
     * "failed!". Compare against the constants, not the names.
     */
    public static final String SUCCESSFUL = "successful";
    public static final String PENDING = "pending";
    public static final String CANCELLED = "cancelled";
    public static final String COMPLETED = "completed";
    public static final String INITIATED = "started";
    public static final String FAILED = "failed!";
    public static final String DESCRIPTION = "description";
    public static final String STATUS = "status";
}
