package com.melrorel.entities

class UserActivityEntity(val user: UserEntity, val action: String, val dream: DreamEntity)

class DreamEntity(val partial_action_verb: String, val partial_short_name: String)
