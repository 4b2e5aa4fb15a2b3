package com.example.adhelper;

/**
 * Names of the device-state signals that MyBroadcastReceiver emits.
 */
enum SignalName {
    VolumeChange,
    AirplaneChange
}
