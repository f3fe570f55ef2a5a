// Stand-in for the IDE: the JPA (EJB3 persistence) ORM provider.
package com.m7.wide.ejb3p;

import com.m7.wide.orm.ORMProvider;

public class EJB3ORMProvider extends ORMProvider {
    public EJB3ORMProvider() {
        super("JPA");
    }
}
