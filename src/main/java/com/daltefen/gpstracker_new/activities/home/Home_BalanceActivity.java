package com.daltefen.gpstracker_new.activities.home;

import com.daltefen.gpstracker_new.activities.BaseActivity;

/**
 * The shared screen with its own title (its manifest label).
 */
public class Home_BalanceActivity extends BaseActivity {
}
