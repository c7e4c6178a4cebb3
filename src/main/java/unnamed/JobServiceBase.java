/*
 * Builds a JobInfo that targets serviceClass under a caller-chosen job id, leaving constraints and
 * scheduling details to the subclass's configureBuilder.
 */
package unnamed;

import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;

public abstract class JobServiceBase {
   public final Class serviceClass;
   public final Class companionClass;

   public JobServiceBase(Class serviceClass) {
      this(serviceClass, (Class)null);
   }

   public JobServiceBase(final Class serviceClass, final Class companionClass) {
      this.serviceClass = serviceClass;
      this.companionClass = companionClass;
   }

   public abstract JobInfo.Builder configureBuilder(JobInfo.Builder builder);

   public final JobInfo buildJobInfo(int id, Context context) {
      ComponentName name = new ComponentName(context, this.serviceClass);
      JobInfo.Builder builder = new JobInfo.Builder(id, name);
      // The builder returned by configureBuilder, not the original, is built, so an override must
      // return a usable builder.
      return this.configureBuilder(builder).build();
   }
}
