package com.melrorel.activity

open class BeaconsBase {
    companion object {
        const val foundedDreamFromBeacon = "com.melrorel.action.FOUNDED_DREAM_FROM_BEACON"
    }
}
