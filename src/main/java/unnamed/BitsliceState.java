/*
 * Mutable holder of int fields and nothing else: with no constructor, methods or checks, a new
 * instance starts with every field at zero, and any class in the package may read or overwrite any
 * field directly. Being final and package-private, it can't be subclassed or used outside the
 * unnamed package.
 */
package unnamed;

/**
 * The words that StateMixer and BitsliceTransform2 read and overwrite in place, one bit lane each.
 */
final class BitsliceState {
    /**
     * Plain int fields, so arithmetic stored into them wraps at 32 bits instead of failing.
     */
    int A, B, C, D, E, F, G, H, I, J, K, L, M, N, O, P, R, T, U, V, W, X, Y, Z, a, aA, aB, aC,
            aD, aE, aH, aI, aJ, aK, aL, aN, aO, aP, aQ, aR, aS, aT, aU, aV, aW, aX, aY, aZ, aa,
            ab, ac, ad, ae, af, ag, ah, ai, aj, ak, al, am, an, ao, ap, aq, ar, as, at, au, av,
            aw, ax, ay, az, b, bA, bB, bC, bD, bE, bF, bG, bH, bI, bJ, bK, bL, bM, bN, bO, bP,
            bQ, bR, bT, bU, bV, bW, bX, bY, bZ, ba, bb, bc, bd, be, bg, bh, bi, bj, bk, bl, bm,
            bo, bp, bq, br, bs, bt, bu, bv, bw, bx, by, bz, c, cb, cc, cd, ce, cf, cg, ch, ci,
            d, e, f, g, h, i, j, k, l, m, n, o, p, q, r, s, t, u, w, w0, w1, w10, w100, w101,
            w102, w103, w104, w106, w107, w108, w109, w11, w110, w111, w112, w113, w114, w115,
            w116, w117, w118, w119, w12, w120, w121, w122, w123, w124, w125, w126, w127, w128,
            w129, w13, w130, w131, w132, w133, w134, w135, w136, w137, w138, w139, w14, w140,
            w141, w142, w143, w144, w145, w146, w147, w148, w149, w150, w151, w16, w17, w18, w2,
            w20, w200, w201, w202, w203, w204, w205, w206, w207, w208, w209, w21, w210, w211,
            w212, w213, w214, w215, w216, w217, w218, w219, w22, w220, w221, w222, w223, w224,
            w225, w226, w227, w228, w229, w23, w230, w231, w232, w233, w234, w235, w236, w237,
            w238, w239, w24, w240, w241, w242, w243, w244, w245, w246, w247, w248, w249, w25,
            w250, w251, w26, w27, w28, w29, w3, w30, w300, w301, w302, w303, w304, w305, w306,
            w307, w308, w31, w32, w33, w34, w35, w36, w37, w38, w39, w4, w40, w41, w42, w43,
            w44, w45, w46, w47, w49, w5, w50, w51, w6, w8, w9, x, z;
}
