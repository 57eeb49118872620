package com.alveren.habits.models.region;

/**
 * The user-profile part of a region configuration; it carries no settings yet (Gson target).
 */
public class RegionUserProfileConf {
}
