/*
 * Holds one payment record as strings parsed from a map, and keeps that map for debug logging. The
 * map constructor stores the map first and then reads twelve keys in a fixed order, so a failure
 * partway leaves the later fields null but logging still works. The no-arg constructor leaves
 * everything null, including the map.
 */
package com.quavetia.gondwana.models;

import android.util.Log;

import java.util.Map;

public class Transaction {
    /**
     * Log tag taken from the class's simple name, so it reads "Transaction".
     */
    public final String tag=Transaction.class.getSimpleName();
    public String amount;
    public String description;
    public String payMethod;
    public String payeeEmail;
    public String payeeName;
    public String payeePhone;
    public String payeeUpi;
    public String remark;
    public String status;
    public String timestamp;
    public String transactionId;
    public String transactionRefId;
    /**
     * The map passed to the constructor, kept as the same object; log reads it and nothing else
     * does.
     */
    public Map<String, Object> data;

    public static Transaction getInstance(Map<String, Object> data) {
        return new Transaction(data);
    }


    public Transaction()
    {
    }

    public String getAmount()
    {
        return amount;
    }

    public String getDescription()
    {
        return description;
    }

    public String getPayMethod()
    {
        return payMethod;
    }

    public String getPayeeEmail()
    {
        return payeeEmail;
    }

    public String getPayeeName()
    {
        return payeeName;
    }

    public String getPayeePhone()
    {
        return payeePhone;
    }

    public String getPayeeUpi()
    {
        return payeeUpi;
    }

    public String getRemark()
    {
        return remark;
    }

    public String getStatus()
    {
        return status;
    }

    public String getTimestamp()
    {
        return timestamp;
    }

    public String getTransactionId()
    {
        return transactionId;
    }

    public String getTransactionRefId()
    {
        return transactionRefId;
    }

    /**
     * Prints only when a map was given and has entries, so objects from the no-arg constructor or
     * an empty map log nothing.
     */
    public void log()
    {
        if(data!=null&&data.size()>0)
            Log.d(tag,data.toString());
    }

    public void setAmount(String amount)
    {
        this.amount = amount;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setPayMethod(String payMethod)
    {
        this.payMethod = payMethod;
    }

    public void setPayeeEmail(String payeeEmail)
    {
        this.payeeEmail = payeeEmail;
    }

    public void setPayeeName(String payeeName)
    {
        this.payeeName = payeeName;
    }

    public void setPayeePhone(String payeePhone)
    {
        this.payeePhone = payeePhone;
    }

    public void setPayeeUpi(String payeeUpi)
    {
        this.payeeUpi = payeeUpi;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public void setTimestamp(String timestamp)
    {
        this.timestamp = timestamp;
    }

    public void setTransactionId(String transactionId)
    {
        this.transactionId = transactionId;
    }

    public void setTransactionRefId(String transactionRefId) {
        this.transactionRefId = transactionRefId;
    }

    public Transaction(Map<String, Object> data)
    {
        // Stored before parsing so log can still print the raw input if a key below is missing.
        this.data=data;
        try {
            // Each key is required, with no presence check; the first missing or null key throws
            // and stops the rest. For example a map without "status" fills payeeName, payeeEmail,
            // payeePhone, payMethod and amount, leaving status through remark null.
            payeeName = data.get("payeeName").toString();
            payeeEmail = data.get("payeeEmail").toString();
            payeePhone = data.get("payeePhone").toString();
            payMethod = data.get("payMethod").toString();
            amount = data.get("amount").toString();
            status = data.get("status").toString();
            description = data.get("description").toString();
            timestamp = data.get("timestamp").toString();
            transactionId = data.get("transactionId").toString();
            transactionRefId = data.get("transactionRefId").toString();
            payeeUpi = data.get("payeeUpi").toString();
            remark = data.get("remark").toString();
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }
}
