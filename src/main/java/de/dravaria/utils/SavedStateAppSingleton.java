/*
 * Holds UI state as plain ints: two scroll positions and a selected pager index, each with a
 * getter and setter. All start at 0, and values are shared only between callers that use the same
 * instance.
 */
package de.dravaria.utils;

public  class SavedStateAppSingleton {
    int scrollPositionUserInfoList = 0;
    int pagerMatchenSlectedIndex;

    int scrollPositionInmainScreen = 0;

    public int getScrollPositionUserInfoList() {
        return scrollPositionUserInfoList;
    }

    public void setScrollPositionUserInfoList(int scrollPositionUserInfoList) {
        this.scrollPositionUserInfoList = scrollPositionUserInfoList;
    }

    public int getScrollPositionInmainScreen() {
        return scrollPositionInmainScreen;
    }

    public void setScrollPositionInmainScreen(int scrollPositionInmainScreen) {
        this.scrollPositionInmainScreen = scrollPositionInmainScreen;
    }

    public int getPagerMatchenSlectedIndex() {
        return pagerMatchenSlectedIndex;
    }

    public void setPagerMatchenSlectedIndex(int pagerMatchenSlectedIndex) {
        this.pagerMatchenSlectedIndex = pagerMatchenSlectedIndex;
    }
}
