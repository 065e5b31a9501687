package com.brivorio.auxiliaryActivities;

public class IntentChooserActivity extends FloatingActivity {
}
