// Stand-in for the permissions-dispatcher annotation RuntimePermissions (see PermissionUtils): marks a
// class whose *PermissionsDispatcher is written by hand here, as no annotation processor runs.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface RuntimePermissions {
}
