/*
 * Fetches a Spring bean by name and, when that bean is a CanDoActionResolver, asks it whether the
 * action is allowed for the given form object.
 */
package cz.sollania.portaro.form.property;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanNotOfRequiredTypeException;

public class CanDoActionProviderFromBeanNameResolver {
    public static Boolean getCanDoActionFromBeanName(
            String valuesSourceBeanName,
            Object formObject,
            BeanFactory applicationContext
    ) {
        var canDoActionResolver = applicationContext.getBean(valuesSourceBeanName);
        // Generics are erased at runtime, so the cast to Object lets any form object through to
        // the resolver.
        if(canDoActionResolver instanceof CanDoActionResolver<?>) {
            //noinspection unchecked
            return ((CanDoActionResolver<Object>)canDoActionResolver).resolveIfCanDoAction(formObject);
        } else {
            // A bean of any other type raises Spring's BeanNotOfRequiredTypeException, which names
            // the bean, the expected class and the actual class.
            throw new BeanNotOfRequiredTypeException(valuesSourceBeanName, CanDoActionResolver.class, canDoActionResolver.getClass());
        }
    }
}
