package com.ralvavan.dp.reader.model.annotations;

import android.text.TextUtils;

import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.dao.ObjectCriteria;
import com.ralvavan.utils.dao.QueryCondition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;

/**
 * Merges annotations and their reference caches between a local and a distant repository provider,
 * using the stored synchronization dates to limit what is read on each side.
 */
public class AnnotationSynchronizer {

    private RepositoryProvider localEntities;
    private RepositoryProvider distantEntities;

    private static class ReferenceCachesPair {
        public String refId;
        public IReferenceCaches remoteCaches;
        public IReferenceCaches localCaches;

        public ReferenceCachesPair(String refId, IReferenceCaches remoteCaches, IReferenceCaches localCaches) {
            this.refId = refId;
            this.remoteCaches = remoteCaches;
            this.localCaches = localCaches;
        }
    }

    public AnnotationSynchronizer(RepositoryProvider localEntities, RepositoryProvider distantEntities) {
        this.localEntities = localEntities;
        this.distantEntities = distantEntities;
    }

    /**
     * True only when a local synchronization date exists and the distant date is older. A missing
     * cache counts as date 0, so with no local date this is always false.
     */
    public boolean needsSynchronization(String userId, String appId) {
        boolean result = false;

        IApplicationCaches localCaches = getLocalApplicationCaches(appId, userId);
        IApplicationCaches distantCaches = getDistantApplicationCaches(appId, userId);

        long i = localCaches == null ? 0 : localCaches.getSynchronizationDate();
        long j = distantCaches == null ? 0 : distantCaches.getSynchronizationDate();

        // Without a local date the distant date is forced to 0 as well, so j < i cannot hold.
        j = i == 0 ? 0 : j;

        result = j < i;

        return result;
    }


    public void synchronize(String userId, String appId) {
        // ***SYNCHRONIZATION
        // Un écart de dix minutes ou moins avec la date réseau est ignoré
        long difference = DeviceUtils.getNetworkDateDifferenceSync();
        // An offset of 300000 ms is within the 600000 ms band and is dropped, so the device clock
        // is used as is. An offset of 900000 ms is kept and added to now.
        if(Math.abs(difference) <= 600000L) {
            difference = 0;
        }

        // This single value is written as the modification date and the synchronization date for
        // everything this run touches.
        long now = System.currentTimeMillis() + difference;

        // An empty user id or app id makes the whole call do nothing.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(appId)) {
            // On récupère les "caches" d'application locaux et distants
            IApplicationCaches localCaches = getLocalApplicationCaches(appId, userId);
            IApplicationCaches distantCaches = getDistantApplicationCaches(appId, userId);

            // Date de synchronisation enregistrée localement
            long i = localCaches == null ? 0 : localCaches.getSynchronizationDate();
            // Date de synchronisation enregistrée côté distant
            long j = distantCaches == null ? 0 : distantCaches.getSynchronizationDate();
            // Si aucune date locale n'a été trouvée, on synchronise depuis le début
            j = i == 0 ? 0 : j;
            // Si la date distante est antérieure à la date locale, on récupère les caches
            // de ReferenceId locaux modifiés depuis la date distante
            List<IReferenceCaches> localReferences = null;
            // When this is false, localReferences stays null and only distant changes since j are
            // paired.
            if (j < i) {
                localReferences = findLocalReferenceCaches(appId, userId, j);
            }

            // Récupération de la liste distante des caches de ReferenceId à synchroniser
            List<IReferenceCaches> distantReferences = findRemoteReferenceCaches(userId, j);

            // Pairs are keyed by refId, so a local and a distant cache with the same refId share
            // one pair. A repeated refId in the local list replaces the earlier entry.
            HashMap<String, ReferenceCachesPair> pairsReferencesCaches = new HashMap<String, ReferenceCachesPair>();
            if (localReferences != null) {
                for (IReferenceCaches localReference : localReferences) {
                    ReferenceCachesPair currentReferenceCaches = new ReferenceCachesPair(localReference.getRefId(), null, localReference);
                    pairsReferencesCaches.put(localReference.getRefId(), currentReferenceCaches);
                }
            }

            // Puis on complète avec les caches distants
            for (IReferenceCaches remoteReference : distantReferences) {
                // A distant cache fills the remote side of an existing pair, or it starts a
                // remote-only pair.
                ReferenceCachesPair currentReferenceCaches = pairsReferencesCaches.get(remoteReference.getRefId());
                if (currentReferenceCaches == null) {
                    currentReferenceCaches = new ReferenceCachesPair(remoteReference.getRefId(), remoteReference, null);
                    pairsReferencesCaches.put(remoteReference.getRefId(), currentReferenceCaches);
                } else {
                    currentReferenceCaches.remoteCaches = remoteReference;
                }
            }

            // La MAP contient à ce stade tous les IDs des IReferenceCaches à synchroniser.
            boolean hasLocalChanged = false, hasRemoteChanged = false;
            for (Entry<String, ReferenceCachesPair> entry : pairsReferencesCaches.entrySet()) {
                ReferenceCachesPair otherCaches = entry.getValue();
                // The annotations under this refId are merged before its reference cache is
                // written, whatever branch follows.
                synchronizeAnnotations(userId, appId, otherCaches.refId, now, j, i);

                // A local-only cache is pushed to the distant side as is, and its modification
                // date is left unchanged.
                if (otherCaches.remoteCaches == null) {
                    // Enregistrement du localcache sur la db distante
                    distantEntities.getReferenceCachesRepository().save(otherCaches.localCaches);
                    hasRemoteChanged = true;
                } else if (otherCaches.localCaches == null) {
                    // Ajout de ce nouveau cache dans la base locale
                    otherCaches.remoteCaches.setModificationDate(now);
                    // A remote-only cache, already stamped with now, is stored locally. The
                    // distant side is not written.
                    localEntities.getReferenceCachesRepository().save(otherCaches.remoteCaches);
                    hasLocalChanged = true;
                } else {
                    // La date de synchronisation (now) est renseignée comme date de dernière
                    // modification
                    otherCaches.remoteCaches.setModificationDate(now);

                    // Both sides then store the local object stamped with now. The remote object
                    // only receives the date.
                    IReferenceCaches other = otherCaches.localCaches;
                    other.setModificationDate(now);

                    // Maj de la table des caches d'annotations sur la DB distante
                    distantEntities.getReferenceCachesRepository().save(other);
                    // Mise à jour des données locales
                    localEntities.getReferenceCachesRepository().save(other);
                    hasLocalChanged = true;
                }
            }

            // * RECORD DES DATES DE SYNCHRONISATION SI NECESSAIRE
            if ((hasLocalChanged && hasRemoteChanged) || hasLocalChanged) {
                // A new record is built here rather than reusing localCaches, so that both sides
                // store now as the synchronization date.
                IApplicationCaches tempApplicationCaches = localEntities.getApplicationCachesRepository().create();
                tempApplicationCaches.setUserId(userId);
                tempApplicationCaches.setAppId(appId);
                tempApplicationCaches.setSynchronizationDate(now);;
                // Maj de l'objet localement
                localEntities.getApplicationCachesRepository().save(tempApplicationCaches);
                // Maj de l'objet distant
                distantEntities.getApplicationCachesRepository().save(tempApplicationCaches);
            }
            else if (hasRemoteChanged) {
                // Mise à jour de la date de synchronisation côté distant
                distantEntities.getApplicationCachesRepository().save(localCaches);
            }
        }
    }


    /***************** ACCESSEURS **********************/

    /**
     * Retourne l'objet IApplicationCaches local associé au userId et appId fournis
     */
    public IApplicationCaches getLocalApplicationCaches(String appId, String userId) {
        // The key is appId#userId, so appId "a" and userId "u" give "a#u".
        // ApplicationCachesMapper.buildId builds the same form.
        return localEntities.getApplicationCachesRepository().findOneById(appId + "#" + userId);
    }

    /**
     * Retourne l'objet IApplicationCaches distant associé au userId et appId fournis
     */
    public IApplicationCaches getDistantApplicationCaches(String appId, final String userId) {
        return distantEntities.getApplicationCachesRepository().findOneById(appId + "#" + userId);
    }

    /**
     * Matches rows whose id equals appId#userId and whose modification_date is strictly after the
     * given date.
     */
    public List<IReferenceCaches> findLocalReferenceCaches(String appId, final String userId, final long modificationDate) {
        return localEntities.getReferenceCachesRepository().find(new ObjectCriteria(){{
            add(new QueryCondition("id", "EQ", appId + "#" + userId));
            add(new QueryCondition("modification_date", "GT", modificationDate));
        }});
    }

    /**
     * The date is concatenated into the SQL text and only the user id is bound. Because the test
     * is strictly greater, a cache stamped exactly at modificationDate is not returned.
     */
    public List<IReferenceCaches> findRemoteReferenceCaches(final String userId, final long modificationDate) {
        return distantEntities.getReferenceCachesRepository().find(new ObjectCriteria() {
            @Override
            public String getStringConditions() {
                return "user_id=? AND modification_date>" + modificationDate;
            }

            @Override
            public String[] getParams() {
                return new String[]{userId};
            }
        });
    }

    /**
     * Returns null only when both ids are empty. The parent key is userId#refId, so an empty refId
     * still gives a key such as "u#".
     */
    public List<IAnnotation> findAnnotationsByParent(String userId, final String refId, final long modificationDate) {
        // On récupère les annotations locales modifiées depuis la date donnée
        List<IAnnotation> localAnnotations1 = null;
        if (!TextUtils.isEmpty(refId) || !TextUtils.isEmpty(userId)) {
            ObjectCriteria oc = new ObjectCriteria(){{
                add(new QueryCondition("parent", "EQ", userId + "#" + refId));
                add(new QueryCondition("modification_date", "GT", modificationDate));
            }};
            localAnnotations1 = localEntities.getAnnotationRepository().find(oc);
        }
        return localAnnotations1;
    }

    /**
     * Merges the annotations of one refId. j is the distant synchronization date and i the local
     * one, both in epoch milliseconds, and now is stamped on what gets written.
     */
    public void synchronizeAnnotations(String userId, String appId, String otherCachesRefId, long now, long j, long i) {
        List<IAnnotation> localAnnotations = new ArrayList<>();
        Date lastSynchronizationDate = new Date(j);
        // Les annotations locales ne sont chargées que si aucune synchronisation distante
        // n'a eu lieu ou si elle est antérieure à la synchronisation locale
        if (j < i || j == 0) {
            // When the condition is false the local list stays empty, so every distant change is
            // handled as distant-only.
            localAnnotations = findAnnotationsByParent(userId, otherCachesRefId, j);
        }

        // La liste des annotations distantes modifiées depuis la dernière synchronisation
        List<IAnnotation> distantAnnotations = distantEntities.getAnnotationRepository().find(new ObjectCriteria() {
            @Override
            public String getStringConditions() {
                return "user_id=? AND ref_id=? AND modification_date>" + j;
            }

            @Override
            public String[] getParams() {
                return new String[]{userId, otherCachesRefId};
            }
        });

        // On compare explicitement l'identifiant des annotations entre les deux moyens de stockage :
        // - Les annotations distantes absentes des annotations locales sont ajoutées localement
        // - Les annotations présentes des deux côtés sont mises à jour selon la plus récente
        // - Les annotations locales absentes côté distant sont enregistrées côté distant
        Collection<IAnnotation> annotationsOnlyFoundOnEWS = CollectionsUtils.exclude(distantAnnotations, localAnnotations);
        Collection<IAnnotation> annotationsOnlyFoundOnLocal = CollectionsUtils.exclude(localAnnotations, distantAnnotations);
        // Matching is by getId(). A strictly newer local copy is written to the distant side only.
        // Otherwise, including on equal dates, the distant copy wins: it is stamped now and saved
        // on both sides.
        for (IAnnotation localAnnotation : localAnnotations) {
            for (IAnnotation distantAnnotation : distantAnnotations) {
                if (localAnnotation.getId().equals(distantAnnotation.getId())) {
                    if (localAnnotation != null && distantAnnotation != null
                            && localAnnotation.getModificationDate() > distantAnnotation.getModificationDate()) {
                        distantEntities.getAnnotationRepository().save(localAnnotation);
                    } else {
                        distantAnnotation.setModificationDate(now);
                        localEntities.getAnnotationRepository().save(distantAnnotation);
                        distantEntities.getAnnotationRepository().save(distantAnnotation);
                    }
                }
            }
        }

        // Distant-only annotations are stamped now before anything is written.
        for (IAnnotation annotationRetrievedFromWS : annotationsOnlyFoundOnEWS) {
            annotationRetrievedFromWS.setModificationDate(now);
            if (!annotationRetrievedFromWS.isDeleted()) {
                localEntities.getAnnotationRepository().save(annotationRetrievedFromWS);
            } else {
                // A deleted distant annotation created at or before the last synchronization is
                // kept locally as a deleted row. One created after it is only removed from the
                // distant side and never reaches local storage.
                if (annotationRetrievedFromWS.getCreationDate() <= lastSynchronizationDate.getTime()) {
                    localEntities.getAnnotationRepository().save(annotationRetrievedFromWS);
                    distantEntities.getAnnotationRepository().delete(annotationRetrievedFromWS);
                } else {
                    distantEntities.getAnnotationRepository().delete(annotationRetrievedFromWS);
                }
            }
        }

        // Local-only annotations keep their own modification date. Deleted ones are removed from
        // the distant side instead of being written there.
        for (IAnnotation localAnnotation : annotationsOnlyFoundOnLocal) {
            if (localAnnotation.isDeleted()) {
                distantEntities.getAnnotationRepository().delete(localAnnotation);
            } else {
                distantEntities.getAnnotationRepository().save(localAnnotation);
            }
        }
    }
}
