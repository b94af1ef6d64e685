package jp.quadevex.gnp.prorate.struts;

/**
 * Names shared by the struts actions, struts-config.xml and the pages.
 */
public interface IConstants {
    /**
     * Session key of the ProrateView; it is also the name of the form bean in struts-config.xml,
     * so the input page shows the view that the action has put in the session.
     */
    String PRORATE_VIEW_KEY = "prorateView";

    /**
     * Request key of an action's error string, shown by the failure page.
     */
    String ERROR_STRING_KEY = "errorString";

    String SUCCESS_KEY = "success";

    String FAILURE_KEY = "failure";
}
