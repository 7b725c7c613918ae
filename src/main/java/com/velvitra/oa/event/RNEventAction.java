/*
 * Shared string constants naming actions and target pages exchanged with JavaScript.
 */
package com.velvitra.oa.event;

public interface RNEventAction {
    String ACTION_JUMP_PAGE_NAME = "jumpPage";

    String ACTION_JUMP_SCAN_CODE = "ScanCode";

    String ACTION_JUMP_EMPLOYEE_INFO = "EmployeeInfo";

    /**
     * These two names differ only in letter case, so comparisons must use the exact spelling.
     */
    String ACTION_JUMP_TO_TOADY_LIST = "TodoList";
    String ACTION_JUMP_TO_DO_LIST = "ToDoList";

    String ACTION_JUMP_WORK_PAGE = "WorkPage";

    String ACTION_JUMP_C2C_CHAT_PAGE = "C2C_Chat_Page";

    String ACTION_GO_BACK = "androidGoBack";

    String ACTION_JUMP_HOME = "Home";
}
