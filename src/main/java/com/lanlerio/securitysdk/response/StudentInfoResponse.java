/*
 * BaseResponse subclass whose data is a non-static inner DataEntity holding school, did,
 * class_name, grade_name and name as strings.
 */
package com.lanlerio.securitysdk.response;

public class StudentInfoResponse extends BaseResponse {

    public DataEntity data;

    public class DataEntity {

        public String school;
        public String did;
        public String class_name;
        public String grade_name;
        public String name;

    }
}
