package com.solvorix.claw.base.utils;

public final class NumberUtils$$ExternalSyntheticBackportWithForwarding0 {
}
