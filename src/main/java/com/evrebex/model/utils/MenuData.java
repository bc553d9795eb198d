/*
 * Describes one menu entry as an int leftIMG, a MenuTitle, an int TypeId and a Class object. Four
 * filling constructors set different subsets of these and leave the rest at Java defaults.
 */
package com.evrebex.model.utils;

public class MenuData {
    int leftIMG;
    String MenuTitle;
    int TypeId;
    /**
     * Accepts any Class, and nothing here checks what kind of class it is.
     */
    Class<?> ActivityClass;


    public MenuData() {

    }

    public MenuData(int leftIMG, String MenuTitle, int TypeId, Class<?> cls) {
        this.leftIMG = leftIMG;
        this.MenuTitle = MenuTitle;
        this.TypeId = TypeId;
        this.ActivityClass = cls;

    }

    /**
     * leftIMG and TypeId stay 0, and ActivityClass stays null.
     */
    public MenuData(String MenuTitle) {
        this.MenuTitle = MenuTitle;
    }

    /**
     * leftIMG stays 0, since only the title, type and class are taken.
     */
    public MenuData(String MenuTitle, int TypeId, Class<?> cls) {
        this.MenuTitle = MenuTitle;
        this.TypeId = TypeId;
        this.ActivityClass = cls;

    }

    /**
     * leftIMG and TypeId stay 0, so getTypeId returns 0 both when it is unset and when it was set
     * to 0.
     */
    public MenuData(String MenuTitle, Class<?> cls) {
        this.MenuTitle = MenuTitle;
        this.ActivityClass = cls;

    }

    public Class<?> getActivityClass() {
        return ActivityClass;
    }

    public int getLeftIMG() {
        return leftIMG;
    }

    public String getMenuTitle() {
        return MenuTitle;
    }

    public int getTypeId() {
        return TypeId;
    }

    public void setActivityClass(Class<?> activityClass) {
        ActivityClass = activityClass;
    }

    public void setLeftIMG(int leftIMG) {
        this.leftIMG = leftIMG;
    }

    public void setMenuTitle(String menuTitle) {
        MenuTitle = menuTitle;
    }

    public void setTypeId(int typeId) {
        TypeId = typeId;
    }
}
