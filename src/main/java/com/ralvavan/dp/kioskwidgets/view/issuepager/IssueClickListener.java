/*
 * Callback notified with the issue whose cover was clicked.
 */
package com.ralvavan.dp.kioskwidgets.view.issuepager;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

public interface IssueClickListener {

    void onIssueClick(IssueKiosk issue);


}
