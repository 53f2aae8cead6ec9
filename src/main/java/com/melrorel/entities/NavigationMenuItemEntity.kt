package com.melrorel.entities

import java.io.File

class NavigationMenuItemEntity(val name: String, val iconFile: File?)
