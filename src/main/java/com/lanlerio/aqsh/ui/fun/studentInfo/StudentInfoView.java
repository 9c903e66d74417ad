/*
 * Callback contract between StudentInfoAction and its screen, which receives the loaded student
 * data, or null when loading failed or returned nothing.
 */
package com.lanlerio.aqsh.ui.fun.studentInfo;

import com.lanlerio.aqsh.ui.common.core.PageView;
import com.lanlerio.securitysdk.response.StudentInfoResponse;

public interface StudentInfoView extends PageView {


    void onStudentInfoLoaded(StudentInfoResponse.DataEntity data);
}
