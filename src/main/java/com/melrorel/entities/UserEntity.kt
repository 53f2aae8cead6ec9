package com.melrorel.entities

class UserEntity(val firstName: String, val lastName: String, val email: String, val photo: PhotoEntity?) {
    val fullName: String
        get() = "$firstName $lastName"
}

class PhotoEntity(val url: String?)
