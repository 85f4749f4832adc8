/*
 * Keeps the teacher's organizations in memory only and answers which of them the teacher holds
 * role 2 in, which the Javadoc calls master. setOrganizationList refills the single list that
 * getOrganizationList hands out, so callers holding that reference see every replacement.
 */
package com.zalbevia.teacher.manager;

import com.zalbevia.teacher.response.vo.Organization;
import com.zalbevia.student.utils.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class TeacherOrganizationManager {
    /**
     * Final and never reassigned; it is only cleared and refilled.
     */
    private final List<Organization> organizationList;
    private static volatile TeacherOrganizationManager instance;

    private TeacherOrganizationManager() {
        this.organizationList = new ArrayList<>();
    }

    public static TeacherOrganizationManager getInstance() {
        if (instance == null) {
            synchronized (TeacherOrganizationManager.class) {
                instance = new TeacherOrganizationManager();
            }
        }
        return instance;
    }

    public List<Organization> getOrganizationList() {
        return organizationList;
    }

    /**
     * Copies the element references into the shared list; organizations must be non-null.
     */
    public void setOrganizationList(List<Organization> organizations) {
        organizationList.clear();
        organizationList.addAll(organizations);
    }

    /**
     * Stops at the first organization whose id matches and returns true only if its role is 2.
     * Later entries with the same id are never checked.
     */
    public boolean isMasterByOrgId(int orgId) {
        if (DataUtils.isListNotEmpty(organizationList)) {
            for (int i = 0; i < organizationList.size(); i++) {
                Organization organization = organizationList.get(i);
                if (orgId == organization.id) {
                    if (organization.organizationTeacher.role == 2) {
                        return true;
                    }
                    break;
                }
            }
        }
        return false;
    }

    /**
     * 老师是某个学校的mastar
     */
    public List<Organization> getMasterOrgList() {
        // Always a new list, empty when nothing qualifies.
        List<Organization> orgList = new ArrayList<>();
        if (DataUtils.isListNotEmpty(organizationList)) {
            for (int i = 0; i < organizationList.size(); i++) {
                Organization organization = organizationList.get(i);
                if (organization.organizationTeacher.role == 2) {
                    orgList.add(organization);
                }
            }
        }
        return orgList;
    }

}
