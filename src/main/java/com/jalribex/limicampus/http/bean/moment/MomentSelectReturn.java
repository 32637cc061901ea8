/*
 * Carries the filter drawer's three option lists, each mapped by Jackson from the JSON key of the
 * same name. If a key is absent from the answer, its getter returns null, not an empty list.
 */
package com.jalribex.limicampus.http.bean.moment;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.jalribex.limicampus.http.bean.user.College;
import com.jalribex.limicampus.http.bean.user.Grade;

import java.util.List;

/**
 * The filter drawer's options ("filtrateList"). Majors are not here: they are fetched per college.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MomentSelectReturn {
    @JsonProperty("colleges")
    List<College> colleges;
    @JsonProperty("grades")
    List<Grade> grades;
    /**
     * Skill.id starts as "", so a skill whose JSON has no id key still yields text.
     */
    @JsonProperty("skills")
    List<Skill> skills;

    public List<College> getColleges() {
        return colleges;
    }

    public List<Grade> getGrades() {
        return grades;
    }

    public List<Skill> getSkills() {
        return skills;
    }
}
