/*
 * Gson model of the chosen exam with its courses and bottom tabs. It is cached as JSON under
 * App_category and restored in App.onCreate. SelectSubjectActivity fills isShowUnit and
 * appTabbarList through the setters from fields that sit beside the exam in its response.
 */
package com.prisavan.bean;

import java.util.List;

/**
 * 所选考试及其科目、底部 tab
 */
public class HomeSelectCourse {
    private String categoryId;
    private int templateId;
    private String examTitle;
    private int isShowUnit;
    private List<CourseListBean> courseList;
    private List<MainBarList> appTabbarList;

    public String getCategoryId() {
        return categoryId;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public String getExamTitle() {
        return examTitle;
    }

    public void setIsShowUnit(int isShowUnit) {
        this.isShowUnit = isShowUnit;
    }

    public List<CourseListBean> getCourseList() {
        return courseList;
    }

    public List<MainBarList> getAppTabbarList() {
        return appTabbarList;
    }

    public void setAppTabbarList(List<MainBarList> appTabbarList) {
        this.appTabbarList = appTabbarList;
    }

    /**
     * True for both a missing and an empty tab list, so callers need only one check.
     */
    public boolean isEmptyBarList() {
        return appTabbarList == null || appTabbarList.isEmpty();
    }

    /**
     * One course; SelectSubjectActivity stores it alone as JSON under default_course.
     */
    public static class CourseListBean {
        private String id;
        private String title;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
