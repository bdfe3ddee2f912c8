// Replacement for firebase-jobdispatcher's JobParameters, written from the project's callers:
// the handle of one run of a job. The project's job reads nothing from it, so it has no members.
package com.firebase.jobdispatcher;

public final class JobParameters {

    JobParameters() {}
}
