/*
 * A plain record of a step count for upload: the equipment id, patient id, step number and upload
 * time, read and written through getters and setters.
 */
package com.fenrotix.personal.index.model;

public class UploadeStep {

    /**
     * 设备id
     */
    private String equipmentId;
    /**
     * 住院号
     */
    private String patientId;

    /**
     * 步数
     */
    private Integer stepNumber;

    /**
     * 上传时间
     */
    private String dateTime;

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getEquipmentId() {
        return equipmentId;
    }

    public void setEquipmentId(String equipmentId) {
        this.equipmentId = equipmentId;
    }

    /**
     * This is a boxed Integer, so it is null until it is set.
     */
    public Integer getStepNumber() {
        return stepNumber;
    }

    public void setStepNumber(Integer stepNumber) {
        this.stepNumber = stepNumber;
    }

    /**
     * The time is kept as a string, and this class sets no format for it.
     */
    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
