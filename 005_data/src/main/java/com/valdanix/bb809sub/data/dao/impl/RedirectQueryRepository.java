/*
 * Spring repository that only holds a container-injected EntityManager and declares no query
 * methods.
 */
package com.valdanix.bb809sub.data.dao.impl;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Repository;

@Repository
public class RedirectQueryRepository {
        @PersistenceContext
        private EntityManager entityManager;
}
