/*
 * Carries a single integral string passed to its constructor.
 */
package org.lanvavo.dingwork.entity;

public class StudyGetScoreBean {
    public String integral;

    public StudyGetScoreBean(String integral) {
        this.integral = integral;
    }
}
