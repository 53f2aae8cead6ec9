package com.melrorel.utils

interface ChangeHeightPositionInterface
