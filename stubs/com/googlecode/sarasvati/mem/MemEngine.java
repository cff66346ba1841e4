package com.googlecode.sarasvati.mem;

import com.googlecode.sarasvati.Engine;
import com.googlecode.sarasvati.ExecutionType;
import com.googlecode.sarasvati.Graph;
import com.googlecode.sarasvati.GraphProcess;
import com.googlecode.sarasvati.JoinType;
import com.googlecode.sarasvati.NodeToken;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the workflow engine library's in-memory engine. Each engine has its own repository,
 * node types and token ids. Work (node arrivals, completions) goes through a FIFO queue drained by
 * the outermost call, so {@code complete} may be called from inside a node's {@code execute}. Start
 * nodes and arcs are taken in document order, so replaying the same completions gives the same tokens.
 * <p>
 * A guard is blank or "accept" (execute the node), "discard" (drop the token) or "skip [arc]"
 * (complete on that arc, or the default one, without executing).
 */
public class MemEngine implements Engine {

    private static final Logger logger = LoggerFactory.getLogger(MemEngine.class);

    private final MemGraphRepository repository = new MemGraphRepository();
    private final MemGraphLoader loader = new MemGraphLoader(repository);
    private final Deque<Runnable> work = new ArrayDeque<>();
    private boolean draining;
    private long lastTokenId;

    public MemEngine() {
    }

    public MemGraphRepository getRepository() {
        return repository;
    }

    public MemGraphLoader getLoader() {
        return loader;
    }

    /** Registers (or replaces) the MemNode subclass that nodes of this type are created from. */
    public void addNodeType(String type, Class<?> nodeClass) {
        loader.addNodeType(type, nodeClass);
    }

    /** Starts a process at the graph's own start nodes (not those of its externals). */
    @Override
    public GraphProcess startProcess(Graph graph) {
        if (!(graph instanceof MemGraph)) {
            throw new IllegalArgumentException("No loaded graph to start: " + graph);
        }
        MemGraphProcess process = new MemGraphProcess((MemGraph) graph);
        for (MemNode node : process.graph.nodes) {
            if (node.start && node.external == null) {
                arrive(process, node, Collections.emptyList(), ExecutionType.Forward);
            }
        }
        drain();
        return process;
    }

    /** Completes the token on the arcs of that name; no such arc ends the branch. */
    @Override
    public void complete(NodeToken token, String arcName) {
        completeMany(token, arcName);
    }

    @Override
    public void completeMany(NodeToken token, String... arcNames) {
        MemNodeToken t = (MemNodeToken) token;
        work.add(() -> finish(t, arcNames));
        drain();
    }

    /**
     * Calls {@code backtrack} on the nodes of every token that followed this completed one (newest
     * first), drops them, and runs the node again with a Backtracked token.
     */
    @Override
    public void backtrack(NodeToken token) {
        MemNodeToken t = (MemNodeToken) token;
        if (!t.complete) {
            throw new IllegalStateException("Only a completed token can be backtracked: " + t);
        }
        work.add(() -> {
            List<MemNodeToken> later = new ArrayList<>();
            for (int i = -1; i < later.size(); i++) {
                for (MemArcToken a : (i < 0 ? t : later.get(i)).children) {
                    t.process.pending.remove(a);
                    if (a.child != null && !later.contains(a.child)) {
                        later.add(a.child);
                    }
                }
            }
            later.sort(Comparator.comparing(MemNodeToken::getId).reversed());
            for (MemNodeToken d : later) {
                d.node.backtrack(this, d);
                d.complete = true;
                t.process.active.remove(d);
            }
            arrive(t.process, t.node, t.parents, ExecutionType.Backtracked);
        });
        drain();
    }

    private void drain() {
        if (draining) {
            return;
        }
        draining = true;
        try {
            for (Runnable r = work.poll(); r != null; r = work.poll()) {
                r.run();
            }
        } finally {
            draining = false;
            work.clear();
        }
    }

    /** Creates an active token at the node and queues its guard and execution. */
    private void arrive(MemGraphProcess process, MemNode node, List<MemArcToken> parents, ExecutionType type) {
        MemNodeToken t = new MemNodeToken(++lastTokenId, process, node, parents, type);
        for (MemArcToken a : parents) {
            a.child = t;
        }
        process.active.add(t);
        work.add(() -> {
            String guard = node.guard == null ? "accept" : node.guard.trim();
            String g = guard.toLowerCase(Locale.ROOT);
            if (g.equals("discard")) {
                t.complete = true;
                process.active.remove(t);
            } else if (g.equals("skip") || g.startsWith("skip ")) {
                finish(t, guard.substring(4).trim());
            } else {
                if (!g.equals("accept")) {
                    logger.warn("Guard '{}' of {} is not understood: accepted", guard, node);
                }
                node.execute(this, t);
            }
        });
    }

    private void finish(MemNodeToken t, String... arcNames) {
        if (t.complete) {
            logger.warn("{} is already complete", t);
            return;
        }
        t.complete = true;
        t.process.active.remove(t);
        List<String> names = new ArrayList<>();
        for (String name : arcNames == null ? new String[1] : arcNames) {
            names.add(MemArc.norm(name));
        }
        for (MemArc arc : t.process.graph.arcs(t.node, true)) {
            if (names.contains(arc.getName())) {
                MemArcToken a = new MemArcToken(arc, t);
                t.children.add(a);
                t.process.pending.add(a);
                join(a);
            }
        }
    }

    /** OR starts the end node at once; AND (LABEL_AND: same-named arcs) waits for all input arcs. */
    private void join(MemArcToken a) {
        MemGraphProcess process = a.parent.process;
        MemNode node = a.arc.end;
        List<MemArcToken> taken = new ArrayList<>();
        if (node.joinType != JoinType.AND && node.joinType != JoinType.LABEL_AND) {
            taken.add(a);
        } else {
            for (MemArc in : process.graph.arcs(node, false)) {
                if (node.joinType == JoinType.LABEL_AND && !in.getName().equals(a.arc.getName())) {
                    continue;
                }
                MemArcToken oldest = process.pending.stream().filter(p -> p.arc == in).findFirst().orElse(null);
                if (oldest == null) {
                    return;
                }
                taken.add(oldest);
            }
        }
        process.pending.removeAll(taken);
        arrive(process, node, taken, ExecutionType.Forward);
    }
}
