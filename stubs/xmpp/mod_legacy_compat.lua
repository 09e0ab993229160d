-- Stand-in for the chat server: makes Prosody answer as the older servers that Smack 3.1 was
-- written against did. Loaded by stubs/xmpp/prosody.cfg.lua.
local st = require "util.stanza";
local filters = require "util.filters";
local base64 = require "util.encodings".base64;

local xmlns_muc_user = "http://jabber.org/protocol/muc#user";
local xmlns_stanzas = "urn:ietf:params:xml:ns:xmpp-stanzas";

-- a. Smack reads only the last <status/> of the creator's presence and wants 201 there.
local function status_201_last(stanza)
	local x = stanza.name == "presence" and stanza:get_child("x", xmlns_muc_user);
	if not x or not x:get_child_with_attr("status", nil, "code", "201") then
		return stanza;
	end
	stanza = st.clone(stanza);
	x = stanza:get_child("x", xmlns_muc_user);
	local created;
	x:maptags(function (tag)
		if tag.name == "status" and tag.attr.code == "201" then
			created = tag;
			return nil;
		end
		return tag;
	end);
	x:add_direct_child(created);
	return stanza;
end

-- b. An error reply to a request sent to a room carries the request's payload back, and a
-- forbidden error gets the legacy code 403.
module:hook("pre-iq/bare", function (event)
	local origin, stanza = event.origin, event.stanza;
	if not event.to_self and (stanza.attr.type == "get" or stanza.attr.type == "set") and stanza.tags[1] and stanza.attr.id then
		origin.legacy_requests = origin.legacy_requests or {};
		origin.legacy_requests[stanza.attr.id] = st.clone(stanza.tags[1]);
	end
end);

local function error_with_payload(stanza, session)
	local requests = session.legacy_requests;
	local payload = stanza.name == "iq" and requests and requests[stanza.attr.id];
	if not payload then
		return stanza;
	end
	requests[stanza.attr.id] = nil;
	if stanza.attr.type ~= "error" then
		return stanza;
	end
	if stanza:get_child(payload.name, payload.attr.xmlns) then
		return stanza;
	end
	stanza = st.clone(stanza);
	local err = stanza:get_child("error");
	stanza:maptags(function (tag)
		if tag ~= err then return tag; end
	end);
	stanza:add_direct_child(payload);
	if err then
		if err:get_child("forbidden", xmlns_stanzas) and not err.attr.code then
			err.attr.code = "403";
		end
		stanza:add_direct_child(err);
	end
	return stanza;
end

module:hook("resource-bind", function (event)
	local session = event.session;
	filters.add_filter(session, "stanzas/out", function (stanza)
		if not st.is_stanza(stanza) then return stanza; end
		return error_with_payload(status_201_last(stanza), session);
	end);
end);

-- c. A login name given with "@" and this host has them dropped before Prosody reads it.
module:hook("stanza/urn:ietf:params:xml:ns:xmpp-sasl:auth", function (event)
	local stanza = event.stanza;
	local text = stanza.attr.mechanism == "PLAIN" and stanza:get_text();
	local message = text and text ~= "" and base64.decode(text);
	if message then
		local suffix = "@" .. module.host;
		local plain = message:gsub(suffix:gsub("%p", "%%%0") .. "%z", "\0");
		if plain ~= message then
			for i = #stanza, 1, -1 do stanza[i] = nil; end
			stanza[1] = base64.encode(plain);
		end
	end
end, 10);

-- d. A stream error closing a session holds its condition alone: Smack reads the last child
-- of <stream:error/> as the condition, and a <text/> after "conflict" made it log back in.
module:hook("pre-session-close", function (event)
	local reason = event.reason;
	if type(reason) == "table" and not st.is_stanza(reason) and reason.condition then
		event.reason = reason.condition;
	end
end);
