package com.syrato.ppssdk.views.tabLayout
