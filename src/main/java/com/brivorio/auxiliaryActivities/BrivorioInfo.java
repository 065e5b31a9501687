package com.brivorio.auxiliaryActivities;

public class BrivorioInfo extends AuxiliaryActivityNonFloating {
}
