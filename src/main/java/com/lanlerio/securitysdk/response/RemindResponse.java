/*
 * Carries one DataBean of reminder settings: start and end times, a do-not-disturb window with a
 * noon flag, an interval, an on flag, a repeat string and a target. DataBean fields are private
 * and reached only through getters and setters. The data field itself is public and also has
 * accessors.
 */
package com.lanlerio.securitysdk.response;

public class RemindResponse extends BaseResponse{

    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * A static nested class, so it can be built without an enclosing RemindResponse, unlike the
     * inner row classes in the other responses.
     */
    public static class DataBean {

        /**
         * Times stay as the strings received; no setter parses or checks them.
         */
        private String dndEndTime;
        private String dndStartTime;
        private String endTime;
        /**
         * Setters store any int as given, including zero or negative values. Note that isNoonDnd
         * and isOpen are ints, not booleans.
         */
        private int intervals;
        private int isNoonDnd;
        private int isOpen;
        private String repStr;
        private String startTime;
        private int target;

        public String getDndEndTime() {
            return dndEndTime;
        }

        public void setDndEndTime(String dndEndTime) {
            this.dndEndTime = dndEndTime;
        }

        public String getDndStartTime() {
            return dndStartTime;
        }

        public void setDndStartTime(String dndStartTime) {
            this.dndStartTime = dndStartTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public int getIntervals() {
            return intervals;
        }

        public void setIntervals(int intervals) {
            this.intervals = intervals;
        }

        public int getIsNoonDnd() {
            return isNoonDnd;
        }

        public void setIsNoonDnd(int isNoonDnd) {
            this.isNoonDnd = isNoonDnd;
        }

        public int getIsOpen() {
            return isOpen;
        }

        public void setIsOpen(int isOpen) {
            this.isOpen = isOpen;
        }

        public String getRepStr() {
            return repStr;
        }

        public void setRepStr(String repStr) {
            this.repStr = repStr;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public int getTarget() {
            return target;
        }

        public void setTarget(int target) {
            this.target = target;
        }
    }
}
