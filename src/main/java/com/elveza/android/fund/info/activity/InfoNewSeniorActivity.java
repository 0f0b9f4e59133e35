/*
 * Reuses InfoNewMainActivity unchanged under a separate activity class name.
 */
package com.elveza.android.fund.info.activity;

public class InfoNewSeniorActivity extends InfoNewMainActivity {
}
