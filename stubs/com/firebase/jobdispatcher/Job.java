// Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher, not served here): a job to
// schedule, made with Job.Builder (from FirebaseJobDispatcher.newJobBuilder()).
package com.firebase.jobdispatcher;

import android.os.Bundle;

public final class Job {

    final Class<? extends JobService> service;
    final String tag;
    final Bundle extras;
    final boolean replaceCurrent;

    private Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        extras = builder.extras;
        replaceCurrent = builder.replaceCurrent;
    }

    public static final class Builder {

        private Class<? extends JobService> service;
        private String tag;
        private Bundle extras;
        private boolean replaceCurrent;
        private boolean recurring;

        Builder() {
        }

        /** The JobService that runs the job. */
        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        /** Names the job; a job with the same tag counts as the same job. */
        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /** Handed to the job as JobParameters.getExtras(). */
        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            if (lifetime != Lifetime.UNTIL_NEXT_BOOT) {
                throw new IllegalArgumentException("Unknown lifetime: " + lifetime);
            }
            return this;
        }

        /** Trigger.NOW, the only trigger there is: the job starts when it is scheduled. */
        public Builder setTrigger(Trigger trigger) {
            return this;
        }

        /** Whether the job replaces a running job with the same tag, or is dropped for it. */
        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        public Job build() {
            if (service == null || tag == null) {
                throw new IllegalStateException("A job needs a service and a tag");
            }
            if (recurring) {
                // A job that runs right away cannot also repeat.
                throw new IllegalStateException("Recurring jobs need a later trigger");
            }
            return new Job(this);
        }
    }
}
