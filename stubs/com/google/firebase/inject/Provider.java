// Stand-in for the performance SDK (a telemetry service): the provider of a transport that the
// performance engine keeps.
package com.google.firebase.inject;

public class Provider {
}
