/*
 * Holds one service request record: amount, reason, apply time, number, remark, feedback, count,
 * status, a long restTime and a list of ProgressData steps. It implements Serializable, so the
 * whole object can go through Java serialization, for example as an extra on an Android Intent.
 */
package com.pelvevia.tdd.data;

import java.io.Serializable;
import java.util.List;

public class CustomServiceInfo implements Serializable{

    /**
     * The only numeric field. It defaults to 0 when never set, and this class fixes no unit for
     * it.
     */
    private long restTime;
    private String amount;
    private String reason;
    private String applyTime;
    private String no;
    private String remark;
    private String feedback;
    private String num;
    private String status;
    /**
     * Serializing this object also serializes this list. The list's runtime type and each
     * ProgressData element must therefore be serializable too, or writing the object throws
     * NotSerializableException.
     */
    private List<ProgressData> progress;


    public String getAmount() {
        return amount;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public String getFeedback() {
        return feedback;
    }

    public String getNo() {
        return no;
    }

    public String getNum() {
        return num;
    }

    public List<ProgressData> getProgress() {
        return progress;
    }

    public String getReason() {
        return reason;
    }

    public String getRemark() {
        return remark;
    }

    public long getRestTime() {
        return restTime;
    }

    public String getStatus() {
        return status;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setProgress(List<ProgressData> progress) {
        this.progress = progress;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRestTime(long restTime) {
        this.restTime = restTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
