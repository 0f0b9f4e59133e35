/*
 * Callbacks for a button handler: one receives the clicked view, the other takes a move event
 * without arguments.
 */
package com.elveza.android.fund.ui.Interface.NormalInterface;

import android.view.View;

public interface ScoreButtonManager {
	public void OnBaseButtonClick(View view);

    public void OnMove();
}
