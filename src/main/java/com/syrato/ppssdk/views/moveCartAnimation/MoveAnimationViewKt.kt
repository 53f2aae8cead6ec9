package com.syrato.ppssdk.views.moveCartAnimation
