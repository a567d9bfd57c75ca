/*
 * Groups one user's profile with two company lists. The getters return the stored references, so a
 * list missing from the input stays null and callers must check it before iterating.
 */
package org.lanvavo.dingwork.mediaaccount.entity;

import java.util.List;

public class MediaAccountInfo {
    private MediaPersonalInfo user;
    private List<MediaCompanyInfo> company;
    private List<CompanyInfo> allcompanys;

    public MediaPersonalInfo getUser() {
        return user;
    }

    public void setUser(MediaPersonalInfo user) {
        this.user = user;
    }

    public List<MediaCompanyInfo> getCompany() {
        return company;
    }

    public void setCompany(List<MediaCompanyInfo> company) {
        this.company = company;
    }

    public List<CompanyInfo> getAllcompanys() {
        return allcompanys;
    }

    public void setAllcompanys(List<CompanyInfo> allcompanys) {
        this.allcompanys = allcompanys;
    }
}
