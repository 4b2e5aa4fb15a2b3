// Stand-in for the AnyThink ad SDK's ad info: nothing of it is read.
package com.anythink.core.api;

public class ATAdInfo {
}
