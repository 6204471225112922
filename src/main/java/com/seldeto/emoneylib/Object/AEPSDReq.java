package com.seldeto.emoneylib.Object;

// body of an EP call no screen makes yet
public class AEPSDReq {
}
