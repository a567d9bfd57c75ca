/*
 * Reads a course's id and status from a JSONObject using the inherited get helper, and turns any
 * failure during reading into a DataParseException that wraps the cause. Both values are kept as
 * strings.
 */
package org.lanvavo.dingwork.qyxy;

import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

/**
 * Description 课程的状态（按课程 id 查询所得）
 */
public class CourseStatus extends BaseRequest {
    private String course_id;
    private String status;

    public CourseStatus(JSONObject jsonObject) throws DataParseException {
        try {
            course_id = get(jsonObject, "course_id");
            status = get(jsonObject, "status");
        } catch (Exception e) {
            throw new DataParseException(e);
        }
    }

    public String getCourse_id() {
        return course_id;
    }

    public String getStatus() {
        return status;
    }
}
