/*
 * Stores a newly built ProrateView in the caller's current session under the prorate view key and
 * returns the mapping's success forward, so the next page can read that view from the session.
 */
package jp.quadevex.gnp.prorate.struts.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.quadevex.gnp.prorate.struts.IConstants;
import jp.quadevex.gnp.prorate.struts.view.ProrateView;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AuditAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
        HttpServletResponse response) throws Exception {

        ActionForward forward = null;
        ProrateView prorateView = new ProrateView();
        if (prorateView == null) {
            request.getSession(false).setAttribute(IConstants.PRORATE_VIEW_KEY, new ProrateView());
            forward = mapping.findForward(IConstants.FAILURE_KEY);
            return (forward);
        }
        // getSession(false) never creates a session, so the request must already have one;
        // otherwise it returns null and setAttribute throws a NullPointerException.
        request.getSession(false).setAttribute(IConstants.PRORATE_VIEW_KEY, prorateView);
        forward = mapping.findForward(IConstants.SUCCESS_KEY);
        return (forward);

    }
}
